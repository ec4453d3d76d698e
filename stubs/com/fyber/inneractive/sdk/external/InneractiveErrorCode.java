// Stand-in for the Inneractive ads SDK: why an ad request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    INVALID_INPUT
}
