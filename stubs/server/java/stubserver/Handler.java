// Stub server: one web-service method (registered by name in an area's register()).
package stubserver;

public interface Handler {
    void handle(Call c) throws Exception;
}
