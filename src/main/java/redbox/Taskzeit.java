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
	}
}
