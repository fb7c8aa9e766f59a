/*
 * Declares a single method, getList, that returns a list of any element type.
 */
package jeremy.fileselectlib.inteface;

import java.util.List;

public interface AbstructProvider {
    List<?> getList();
}
