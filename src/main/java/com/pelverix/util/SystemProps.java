/*
 * Reads Android system properties by running the getprop command and taking the first line of its
 * output. isMiui uses it to check whether the MIUI version property is set and treats any failure
 * as false.
 */
package com.pelverix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kit.StringUtil;

public class SystemProps {
	public static boolean isMiui(){

		try {
			return StringUtil.isNotEmpty(getSystemProperty("ro.miui.ui.version.name"));
		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getSystemProperty(String key) {
		
		BufferedReader bufferedReader=null;
		Process process=null;
        try {  
        	// The key is appended to the command as is. The process is destroyed in finally,
        	// whether or not the read succeeded.
        	process =Runtime.getRuntime().exec("getprop "+key);  
        	bufferedReader =new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);  
            // Only the first line is returned; it is null when the output is empty, and any
            // exception also gives null.
            String firstLine=bufferedReader.readLine();
            bufferedReader.close();
            return firstLine;
        } catch (Exception e) {  
        	try {
        		if(bufferedReader!=null){
        			bufferedReader.close();
        		}
			} catch (Exception e2) {
			} 
            return null;  
        } 
        finally{
        	if(process!=null){
        		process.destroy();
        	}
        	try {
        		if(bufferedReader!=null){
        			bufferedReader.close();
        		}
			} catch (Exception e2) {
			} 
        }
    }  
}
