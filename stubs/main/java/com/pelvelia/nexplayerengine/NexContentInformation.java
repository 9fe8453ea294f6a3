/*
 * STAND-IN type of the player engine (vendor SDK, not available here); the SDK only passes it on.
 */
package com.pelvelia.nexplayerengine;

public class NexContentInformation {
}
