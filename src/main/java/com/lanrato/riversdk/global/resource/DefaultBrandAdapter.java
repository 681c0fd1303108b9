package com.lanrato.riversdk.global.resource;

/**
 * Used when no brand adapter is routed.
 */
public class DefaultBrandAdapter extends BrandAdapter {
}
