// Stand-in for Facebook Audience Network's banner, which no registry serves: the app only
// declares a field of this type.
package com.facebook.ads;

public class AdView {
}
