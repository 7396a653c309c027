// Stand-in for the Fyber SDK's ad formats (see com.fyber.Fyber).
package com.fyber.ads;

public enum AdFormat {
	REWARDED_VIDEO,
}
