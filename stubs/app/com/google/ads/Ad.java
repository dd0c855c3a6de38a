/* Stand-in for the ads SDK (com.google.ads): no ad service is contacted. */
package com.google.ads;

public interface Ad {
}
