package org.galsario.talk.ws;

//
// Factory object for the WsClient
//
public class WsFactory
{

    //
    // creates a new client, init() still has to be called
    //
    public static synchronized WsClient getClient(String URI, String directoryNumber)
    {
        // Returns an unconnected client; init() must be called before any other method.
        WsClientImpl client = new WsClientImpl(URI,directoryNumber);
        return client;
    }
}
