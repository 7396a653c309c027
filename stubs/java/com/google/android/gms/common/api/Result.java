// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry here serves:
// the answer of a call, carrying its status.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
