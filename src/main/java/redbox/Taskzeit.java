/*
 * TimerTask that sends one XTrnt byte command built from lsb and color with a trailing 0, passing
 * lsb, lage and "0" as the query fields.
 */
package redbox;

import java.util.TimerTask;

public class Taskzeit extends TimerTask {
	private Integer color;
	private Integer lsb;
	private Integer lage;

	public Taskzeit(Integer xcol, Integer xlsb, Integer xlage) {
		color = xcol;
		lsb = xlsb;
		lage = xlage;
	}

	@Override
	public void run() {
		main.Senden_system_byte(main.by.getxtrnt(lsb, color, 0), main.by.XTrnt,
				new String[] { lsb.toString(), lage.toString(), "0" }, "XTrnt Taskzeit");
	}
}
