/*
 * Holds a total and a free amount as two public int fields.
 */
package code.inka.co.kr;

public class memory_info {

	public memory_info(int total, int free) {
		this.total = total;
		this.free = free;
	}
	
	public int total, free;
}
