// Stand-in for the updater library's Message: a message from the update configuration that the
// app may display itself. This stand-in's configuration carries no messages.
package tr.com.turkcellteknoloji.turkcellupdater;

public class Message {
}
