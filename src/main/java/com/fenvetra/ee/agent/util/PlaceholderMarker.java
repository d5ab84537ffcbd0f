/*
 * Private constructor and no members: only its Class object can serve as the marker.
 */
package com.fenvetra.ee.agent.util;

/**
 * Stands, in a {@link ReflectiveInstanceLoader}'s class maps, for a class that is not loaded yet.
 */
final class PlaceholderMarker
{
    private PlaceholderMarker()
    {
    }
}
