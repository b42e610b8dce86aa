/*
 * Prints a message to standard output only while the static isOut flag is true.
 */
package com.ellavel.hqrw.sys;

public class SystemOut {
	public static boolean isOut = true;
	public static void Out(String msg){
		try{
			if(isOut){System.out.println(msg);}}catch(Exception e){e.printStackTrace();}
	}
}
