package com.lanrato.riversdk.global.resource;

/**
 * Brand strategy, found by AdapterProvider under "/blanco/brand".
 */
public abstract class BrandAdapter extends ResourceStraegy {
}
