/*
 * Creates one Singleton on the first getInstance call and returns that same object afterwards.
 */
package com.obnefen.jaxrpc;

public class Singleton {
	
	private static Singleton instance=null;
		
	private Singleton(){
		}
	
	public static Singleton getInstance(){
		if(Singleton.instance!=null){
			return Singleton.instance;
		}
		Singleton.instance=new Singleton();
		return Singleton.getInstance();
	}
	
	
	

}
