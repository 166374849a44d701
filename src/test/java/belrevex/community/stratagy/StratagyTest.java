/*
 * Tests the strategy guide list: opening a category from the main menu's grid, paging, switching
 * category with the button strip, searching within a category, and posting. openCategory leaves
 * the opened StratagyListActivity and its XListView in the list and lv fields, which every other
 * helper reads, so it must run first in each test. Rows are read from the adapter wrapped inside
 * the list's HeaderViewListAdapter, and reloaded spots a new reply by a change of that adapter
 * object. Several tests feed an edited copy of a real server reply straight into list.receive to
 * cover replies with fields left out.
 */
package belrevex.community.stratagy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;

import belrevex.community.forum.TCDetailsActivity;
import belrevex.community.forum.TCPosting;
import belrevex.community.model.TCPostList;
import belrevex.community.pulllistview.XListView;

@RunWith(RobolectricTestRunner.class)
public class StratagyTest {
	private StratagyListActivity list;
	private XListView lv;

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Opens the strategy page from the menu and taps the category cell at the position. */
	private void openCategory(int position) {
		TCMainActivity main = StandIn.started(Robolectric.buildActivity(TCMainActivity.class).setup().get());
		main.findViewById(R.id.tcmain_stratagy).performClick();
		GridView grid = (GridView) main.findViewById(R.id.stratagy_gridview);
		StandIn.waitFor(() -> grid.getAdapter() != null);
		// The grid must hold eleven category cells before one is clicked.
		assertEquals(11, grid.getAdapter().getCount());
		grid.performItemClick(null, position, 0);
		// The list screen is built from the Intent the grid click started, so it gets the extras
		// Android would pass.
		list = Robolectric.buildActivity(StratagyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		lv = (XListView) list.findViewById(R.id.listview);
		StandIn.waitFor(() -> lv.getAdapter() != null);
	}

	private ListAdapter rows() {
		// Unwrapping drops the XListView's header and footer views, so the counts in these tests
		// are posts only; for example, 10 means ten posts.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private String content(int row) {
		// Builds the row view afresh from the adapter instead of reading a laid-out child, so rows
		// that are off screen can be checked too.
		return ((TextView) rows().getView(row, null, lv).findViewById(R.id.forum_postlist_item_content)).getText().toString();
	}

	/** Waits for the list to be replaced by a reply with the given number of rows. */
	private void reloaded(int count) {
		ListAdapter before = rows();
		// The wait compares by identity and ends only when rows() returns a different adapter
		// object. The reply must therefore not have been applied before this is called, or the
		// wait never ends.
		StandIn.waitFor(() -> rows() != before);
		assertEquals(count, rows().getCount());
	}

	/** Opens the search bar and searches for the text. */
	private void search(String text) {
		// The title's right button reveals the search bar; the text is then typed and the search
		// button pressed.
		list.findViewById(R.id.tc_title_rightbt).performClick();
		((EditText) list.findViewById(R.id.public_et)).setText(text);
		list.findViewById(R.id.public_sousuo).performClick();
	}

	/** The stand-in's reply for the first page of category 1004 (the cell at position 4), as the list gets it. */
	private static JSONObject reply() throws Exception {
		return new JSONObject(StandIn.admin("community/forum/postList?forumId=92013&areaId=4&strategyType=1004&page=1"));
	}

	@Test
	public void categoryShowsItsGuidesPagedAndTheStripSwitchesCategory() {
		openCategory(4);
		// Position 4 opens this titled category with the fifth strip button selected, and its
		// first page holds ten posts.
		assertEquals("副本攻略", ((TextView) list.findViewById(R.id.tc_title)).getText().toString());
		assertTrue(list.findViewById(R.id.scroll_btn5).isSelected());
		assertEquals(10, rows().getCount());
		assertTrue(content(0).contains("迷雾森林"));

		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		// The last view of the wrapping adapter is the footer. Clicking it loads page two, which
		// in this category adds one post.
		all.getView(all.getCount() - 1, null, lv).performClick();
		StandIn.waitFor(() -> rows().getCount() == 11);

		// Strip button 1 switches category and replaces the list with that category's two posts.
		list.findViewById(R.id.scroll_btn1).performClick();
		reloaded(2);
		assertTrue(content(0).contains("剑客"));
	}

	@Test
	public void searchListsTheCategorysMatchesOnly_cancelReturns_aRowOpensThePost_andPostingNeedsLogin() {
		openCategory(4);
		search("队"); // also in the forum post "有没有一起组队的？"
		// Only the one matching post of this category is listed.
		reloaded(1);
		// Position 1 is the first post, because the list's header view takes position 0.
		lv.performItemClick(null, 1, 0);
		Intent post = shadowOf(list).getNextStartedActivity();
		assertEquals(TCDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(((TCPostList) post.getSerializableExtra("postList")).getContent().contains("队伍里要有一个治疗"));

		// Cancelling the search restores the category's ten-post first page.
		list.findViewById(R.id.public_cancel).performClick();
		reloaded(10);

		// Posting first sends the user to the login. After logging in, the posting screen gets the
		// category's area id "4" as an extra.
		list.findViewById(R.id.postbt_fatie).performClick();
		assertEquals(belrevex.community.login.TCLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		StandIn.login("test@example.com", "123456");
		list.findViewById(R.id.postbt_fatie).performClick();
		Intent posting = shadowOf(list).getNextStartedActivity();
		assertEquals(TCPosting.class.getName(), posting.getComponent().getClassName());
		assertEquals("4", posting.getStringExtra("areaId"));
	}

	@Test
	public void searchWithoutMatchesSaysSo() {
		openCategory(4);
		search("没有这样的帖子");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有找到结果", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString());
	}

	@Test
	public void loadMoreWhileACategoryLoadsLeavesTheCategoryAlone() {
		openCategory(4);
		// The footer is clicked while the switch to category 1 is still loading. The list must end
		// with that category's two posts, not a second page of the old category.
		list.findViewById(R.id.scroll_btn1).performClick();
		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		all.getView(all.getCount() - 1, null, lv).performClick();
		StandIn.waitFor(() -> rows().getCount() != 10);
		assertEquals(2, rows().getCount());
		assertTrue(content(0).contains("剑客"));
	}

	@Test
	public void aReplyWithoutTopPostsIsListed() throws Exception {
		openCategory(4);
		JSONObject reply = reply();
		reply.getJSONObject("data").remove("topList");
		// Fed straight into receive, bypassing the network, with a reply that has no topList; the
		// list must still be replaced with its ten posts.
		list.receive(reply, 1018);
		reloaded(10);
	}

	@Test
	public void aPostWithoutAudioShowsItsText() throws Exception {
		openCategory(4);
		JSONObject reply = reply();
		// Removing audio from the first post must not stop its text from showing.
		reply.getJSONObject("data").getJSONArray("postList").getJSONObject(0).remove("audio");
		list.receive(reply, 1018);
		reloaded(10);
		assertTrue(content(0).contains("迷雾森林"));
	}

	@Test
	public void aReplyWithoutDataLeavesTheListAsItsRows() throws Exception {
		openCategory(4);
		// A reply with a status but no data object. The list's count must still equal its
		// adapter's count afterwards.
		list.receive(new JSONObject("{\"status\":1,\"code\":1000,\"message\":\"ok\"}"), 1018);
		StandIn.waitFor(() -> true);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void pullingAFailedSearchEndsThePull() {
		openCategory(4);
		search("没有这样的帖子");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast is reset so that the next toast marks the pull's own search reply.
		ShadowToast.reset();
		StandIn.pull(lv, 20, 420);
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A header height of 0 means the pull ended, even though the search failed again.
		assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
	}
}
