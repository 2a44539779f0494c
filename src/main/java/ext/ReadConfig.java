package ext;

/** The reader's loaded reading configuration. */
public class ReadConfig {
}
