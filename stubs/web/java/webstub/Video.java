/*
 * Web stand-in, videos, hosts, comments, hero sounds and artwork: backend methods, the soku.com and i.youku.com pages, stream URLs for the video parser.
 */
package webstub;

final class Video {

	static void register(WebStub s) {
	}
}
