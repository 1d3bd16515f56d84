package b4a.quakeaware;

import feedserver.FeedServer;

import java.io.File;
import java.nio.file.Files;

// Serves feed texts as the agencies' servers would, each under its host name.
class Feeds {
    static FeedServer serve(String... hostsAndFeeds) throws Exception {
        File folder = Files.createTempDirectory("feeds").toFile();
        // Arguments are host/feed pairs, with each feed written as <host>.xml. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < hostsAndFeeds.length; i += 2)
            Files.writeString(new File(folder, hostsAndFeeds[i] + ".xml").toPath(), hostsAndFeeds[i + 1]);
        return new FeedServer(folder);
    }
}
