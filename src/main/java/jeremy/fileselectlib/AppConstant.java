/*
 * Holds two result codes, SUCCESS and FAILURE, inside the WHAT interface.
 */
package jeremy.fileselectlib;

public class AppConstant {
	
	public interface WHAT {
		public static final int SUCCESS = 0x00;
		public static final int FAILURE = 0x01;
	}

}
