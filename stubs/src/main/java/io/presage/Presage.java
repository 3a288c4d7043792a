/* Stand-in for the io.presage.Presage class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package io.presage;

public class Presage {
}
