/*
 * Repaints the canvas each tick and, while repeatKey is set, replays the last key press.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class TWAnimateTimerTask extends TimerTask {
	private TWAnimationCanvas canvas;

	/**
	 * Set by the canvas key handlers.
	 */
	int m_keyCode;
	boolean repeatKey = false;

	public TWAnimateTimerTask(TWAnimationCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {

		canvas.repaint();
		if (repeatKey)
			canvas.keyPressed(m_keyCode);
	}
}
