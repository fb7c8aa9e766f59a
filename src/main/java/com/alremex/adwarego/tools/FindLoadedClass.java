/*
 * Declares an empty public class with no fields or methods.
 */
package com.alremex.adwarego.tools;

public class FindLoadedClass {
}
