/*
 * Maps org.json objects onto plain Java objects by reflection, matching JSON keys to declared
 * field names. fromJsonToObject walks the JSON keys, recurses into nested objects and into arrays
 * typed by the field's generic argument, and skips any key that fails. It returns a partly filled
 * object, or null if construction fails. fromJsonToJava instead walks the class fields, handles
 * scalars only, and lets conversion errors propagate.
 */
package belrevex.community.model;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述:将JSON数据转化为java对象
 */
public class TCParseJsonToObject {
	/**
	 * 
	 * @param json
	 *            JSON数据
	 * @param pojo
	 *            Java对象的Class
	 * @return Java对象
	 * @throws Exception
	 *             转换异常
	 */
	public Object fromJsonToJava(JSONObject json, Class pojo) throws Exception {
		// Only fields declared on pojo itself are seen, not inherited ones, and newInstance needs
		// an accessible no-arg constructor.
		Field[] fields = pojo.getDeclaredFields();
		Object obj = pojo.newInstance();
		for (Field field : fields) {
			field.setAccessible(true);
			String name = field.getName();
			// 跳过JSON中不存在的字段
			try {
				// org.json's get throws for an absent key, which is how missing fields are
				// skipped.
				json.get(name);
			} catch (Exception e) {
				continue;
			}
			if (json.get(name) == null) {
				continue;
			}
			// Empty strings are skipped so numeric parses below never receive "".
			if ("".equals(json.getString(name))) {
				continue;
			}
			// Every value is read as a string and then parsed. For example, an int field with
			// {"age":"42"} or {"age":42} gets 42. Field types not listed keep their default.
			if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
				field.set(obj, Long.parseLong(json.getString(name)));
			} else if (field.getType().equals(String.class)) {
				field.set(obj, json.getString(name));
			} else if (field.getType().equals(Double.class) || field.getType().equals(double.class)
					|| field.getType().equals(Number.class)) {
				// A Number field receives a Double.
				field.set(obj, Double.parseDouble(json.getString(name)));
			} else if 
				(field.getType().equals(Integer.class)
					|| field.getType().equals(int.class)) {
				field.set(obj, Integer.parseInt(json.getString(name)));

			} else if (field.getType().equals(Date.class)) {
				// Date.parse throws IllegalArgumentException on text it cannot read, and that
				// leaves this method.
				field.set(obj, new Date(Date.parse(json.getString(name))));
			}
		}
		return obj;
	}

	/**
	 * 
	 * @param json
	 *            JSON数据
	 * @param someClass
	 *            Java对象的Class
	 * @return Java对象
	 */
	public static Object fromJsonToObject(JSONObject json, Class someClass) {
		// Stays null if instantiation fails, and is returned that way.
		Object Classobject = null;
		try {
			Classobject = someClass.newInstance();
			// Driven by the JSON keys. A key with no matching declared field throws
			// NoSuchFieldException, which the matching catch prints and skips.
			Iterator<?> it = json.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				// A nested object recurses with the field's declared type. For example,
				// {"user":{"email":"a"}} into TCLoginUserInfo builds a TCUser with email "a" and
				// sets it on user.
				if (json.get(key).getClass().equals(JSONObject.class)) {
					try {
						JSONObject jsonobject = json.getJSONObject(key);
						Field onefield = someClass.getDeclaredField(key);
						Object anyobject;
						anyobject = fromJsonToObject(jsonobject, onefield.getType());
						onefield.setAccessible(true);
						onefield.set(Classobject, anyobject);

					} catch (Exception e) {
						System.out.println("Dic属性异常－－>" + e);
					}
				} 
				else if (json.get(key).getClass().equals(JSONArray.class)) {
					try {
						Field onefield = someClass.getDeclaredField(key);
						Type genericFieldType = onefield.getGenericType();
						// The field must be parameterized, such as ArrayList<TCAreaList>, and
						// assignable from ArrayList. Each array element must be a JSON object, or
						// the whole field is skipped.
						ParameterizedType parameterizedType = (ParameterizedType) genericFieldType;
						Class elementClass = (Class) parameterizedType.getActualTypeArguments()[0];
						ArrayList tempArr = new ArrayList();
						JSONArray jsonarray = json.getJSONArray(key);
						for (int index = 0; index < jsonarray.length(); index++) {
							JSONObject jsonObject = jsonarray.getJSONObject(index);
							Object anyobject = fromJsonToObject(jsonObject, elementClass);
							tempArr.add(anyobject);
						}
						onefield.setAccessible(true);
						onefield.set(Classobject, tempArr);

					} catch (Exception e) {
						System.out.println("array属性异常－－>" + e);
					}
				}
				else {
					try {
						Field onefield = someClass.getDeclaredField(key);
						onefield.setAccessible(true);
						if(json.get(key)!=null){
							// Unlike fromJsonToJava, an empty string is not skipped here. "" for a
							// numeric field throws, is caught, and leaves the default.
							if (onefield.getType().equals(Long.class) || onefield.getType().equals(long.class)) {
								onefield.set(Classobject, Long.parseLong(json.getString(key)));
							} else if (onefield.getType().equals(String.class)) {
								onefield.set(Classobject, json.getString(key));
							} else if (onefield.getType().equals(Double.class) || onefield.getType().equals(double.class)
									|| onefield.getType().equals(Number.class)) {
								onefield.set(Classobject, Double.parseDouble(json.getString(key)));
							} else if (onefield.getType().equals(Integer.class) || onefield.getType().equals(int.class)) {
								onefield.set(Classobject, Integer.parseInt(json.getString(key)));

							} else if (onefield.getType().equals(Date.class)) {
								onefield.set(Classobject, new Date(Date.parse(json.getString(key))));
							}
						}


					} catch (Exception e) {
						System.out.println("属性异常－－>" + e);
					}

				}
			}
		} catch (Exception e) {
			// Reached when construction or reading the keys fails.
			System.out.println("异常－－>" + e);
		}
		return Classobject;
	}
}
