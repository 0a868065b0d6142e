package frc.emul.util;

import java.util.HashMap;

public class AttributesMap extends HashMap<String, String>
{

	/**
	 * Compares the contents of two attribute maps; null and empty maps are equal.
	 *
	 * @param a1 First attributes map.
	 * @param a2 Second attributes map.
	 * @return Contents comparison.
	 */
	public static final boolean compare(AttributesMap a1, AttributesMap a2) {
		// Null and empty maps are treated as equal; otherwise the contents are compared by HashMap
		// equality.
		if(a1==null || a1.isEmpty() ) {
			if(a2!=null && !a2.isEmpty()) {
				return false;
			}
		}
		else {
			if(a2!=null) {
				return a2.equals(a1);
			}
			else {
				return false;
			}
		}

		return true;
	}

}
