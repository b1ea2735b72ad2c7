/*
 * Callback that AzsContainer invokes on the main thread once both station lists are parsed.
 */
package ru.elrevik.Fleet.azs;

public interface IAzsParsedCallback {
    void azsContainerReady();
}
