package org.galsario.talk.ws;

//
// Factory object for the WsClient
//
public class WsFactory
{

    //
    // creates a new client, init() still has to be called
    //
    public static synchronized WsClient getClient(String uri, String directoryNumber)
    {
        // Returns an unconnected client; init() must be called before any other method.
        return new WsClientImpl(uri, directoryNumber);
    }
}
