/*
 * Holds a prefix_link string with an int val; both public and mutable.
 */
package draterio.inka.co.kr;

class prefix_link_data
{  
    public String   prefix_link;
    public int val;
    
    public prefix_link_data(String prefix_link, int val)
    {
    	this.prefix_link = prefix_link;
    	this.val = val;
    }
}
