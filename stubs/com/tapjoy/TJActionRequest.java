// Stand-in for Tapjoy's TJActionRequest (a reward or purchase request from shown content; none is ever made here).
package com.tapjoy;

public interface TJActionRequest {
}
