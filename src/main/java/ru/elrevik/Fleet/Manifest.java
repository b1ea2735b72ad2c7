/*
 * Holds the permission name string C2D_MESSAGE, scoped to this app's package, as a compile-time
 * constant.
 */
package ru.elrevik.Fleet;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "ru.elrevik.Fleet.permission.C2D_MESSAGE";
	}
}
