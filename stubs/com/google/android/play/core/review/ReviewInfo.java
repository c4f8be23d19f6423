// Stand-in for Play Core's review flow handle.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
