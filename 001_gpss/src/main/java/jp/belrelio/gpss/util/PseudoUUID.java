package jp.belrelio.gpss.util;

import java.util.UUID;

/**
 * Client ID made from an IP address, the time and a counter, so that every client gets its own,
 * also several clients from one address.
 */
public class PseudoUUID {

	private static long counter = 0;

	private String id;

	public PseudoUUID(String ipaddr){
		long count;
		synchronized( PseudoUUID.class ){
			count = ++counter;
		}
		id = UUID.nameUUIDFromBytes(
			(ipaddr + "/" + System.currentTimeMillis() + "/" + count).getBytes() ).toString();
	}

	public String toString(){
		return id;
	}

}
