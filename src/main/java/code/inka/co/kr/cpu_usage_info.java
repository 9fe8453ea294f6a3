package code.inka.co.kr;

public class cpu_usage_info {

	public cpu_usage_info(float use, float nice, float sys, float idle) {
		this.use = use;
		this.nice = nice;
		this.system = sys;
		this.idle = idle;
	}
	
	public float getTotalUsed() {
		float idle = (float) this.idle;
		// Returns the idle share of the four counters as a percentage; for example use=10, nice=0,
		// system=10, idle=80 gives 100*80/100 = 80. If all four are zero, the float division
		// yields NaN.
		float used = (float) (this.use + this.nice + this.system + this.idle);
	
		return 100*idle/used;
	}
	
	public float use, nice, system, idle;
	
}
