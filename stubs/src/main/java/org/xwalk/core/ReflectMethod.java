// Stand-in for Crosswalk's ReflectMethod: a method of the runtime library called through
// reflection, named by XWalkLibraryListener.
package org.xwalk.core;

/**
 * Empty here, unlike Crosswalk's, which invokes a reflected method.
 */
class ReflectMethod {
}
