/*
 * Declares an empty package-private class with no members.
 */
package com.brabevo.filepicker;

class UnusedPlaceholder {
}
