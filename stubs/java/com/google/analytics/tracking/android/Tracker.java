// Stand-in for the tracker type of the older Google Analytics SDK (v3, com.google.analytics.tracking.android),
// which no registry here serves; the project only names the type in a field it never uses.
package com.google.analytics.tracking.android;

public class Tracker {
}
