/*
 * Holds one promotional message and whether it is flagged as important.
 */
package ru.elrevik.Fleet.json;

public class Promos {
    public String mDescription;
    public boolean mIsImportant;
}
