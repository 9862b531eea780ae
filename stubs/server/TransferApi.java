/*
 * Part of the lending server replacement: claims transfer (Member/transfer... paths).
 */
package server;

class TransferApi {

	static void register(final LendingServer server) {
	}
}
