package com.lanrato.riversdk.core.purchase.model;

/** The server delivered the goods of a paid purchase. */
public class DeliverResult {
}
