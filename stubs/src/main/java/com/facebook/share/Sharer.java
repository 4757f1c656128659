// Stand-in for the Facebook SDK's Sharer: only the types the app names.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
