// Stand-in for the Baidu map SDK's OverlayOptions: base of the options an overlay is added with.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
