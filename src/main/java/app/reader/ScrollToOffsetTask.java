/*
 * Scrolls the main scroll view so that the line holding a given character offset sits at the top;
 * it runs as a Runnable.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

public final class ScrollToOffsetTask implements Runnable
{
	public final int offset;
	
	public ScrollToOffsetTask(int offset)
	{
		this.offset = offset;
	}
	
    @Override
    public void run()
    {
		// The offset is mapped to its line, and that line's top pixel becomes the vertical scroll
		// position. x stays 0.
		final int textViewTopAreaY = MainActivity.getTextView().getLayout()
				.getLineTop(MainActivity.getTextView().getLayout().getLineForOffset(offset));
		MainActivity.getScrollView().scrollTo(0, textViewTopAreaY);
    }	
}
