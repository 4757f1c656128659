// Stand-in for the Facebook SDK's GraphResponse: the app only receives it; no Graph API is reachable here.
package com.facebook;

public class GraphResponse {
}
