package belrevex.community.audioplay.view;

/**
 * 语音气泡(PlayBubble)的播放状态
 */
public interface BubbleListener {
	/** 点击后开始播放 */
	public void playStart(PlayBubble playBubble);

	/** 再次点击或被别的气泡停止 */
	public void playStoped(PlayBubble playBubble);

	/** 播放完 */
	public void playCompletion(PlayBubble playBubble);

	/** 语音不能播放 */
	public void playFail(PlayBubble playBubble);
}
