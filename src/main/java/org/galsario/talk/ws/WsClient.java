package org.galsario.talk.ws;

import de.roderick.weberknecht.WebSocketException;

import java.net.URISyntaxException;
import java.util.HashMap;

public interface WsClient {


    //
    // init methode needed once constructor is called
    //
    public void init() throws WebSocketException, URISyntaxException, InterruptedException;

    //
    // close the WS getConnection
    //
    public void close();

    //
    // a terminal is tapi
    //
    public Terminal getTerminal();


    //
    // Address and Terminal are needed (not null) by all fuctions except init() and close()
    //
    public Address getAddress();

    //
    // add an observer
    //
    public void addObserver(Observer observer);

    //
    // getter avec tous les calls ou current calls
    //
    public HashMap<String, Call> getCalls();

    /**
     * Only calls whose status is not DISCONNECTED; getCalls() also keeps the ended ones.
     */
    public HashMap<String, Call> getCurrentCalls();

    
    //
    // methods to initiate call
    //
    public void makeCall(String destination);

    /**
     * hangup and answer identify the call by getCallID(); in WsClientImpl a null call is only
     * logged.
     */
    public void hangup(Call call);

    public void answer(Call call);

}
