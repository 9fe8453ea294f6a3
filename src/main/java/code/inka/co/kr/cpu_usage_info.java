package code.inka.co.kr;

public class cpu_usage_info {

	public cpu_usage_info(float use, float nice, float sys, float idle) {
		this.use = use;
		this.nice = nice;
		this.system = sys;
		this.idle = idle;
	}
	
	public float getTotalUsed() {
		float used = this.use + this.nice + this.system;
		// Returns the used share of the four counters as a percentage; for example use=10, nice=0,
		// system=10, idle=80 gives 100*20/100 = 20. If all four are zero, the float division
		// yields NaN.
		float total = this.use + this.nice + this.system + this.idle;
	
		return 100*used/total;
	}
	
	public float use, nice, system, idle;
	
}
