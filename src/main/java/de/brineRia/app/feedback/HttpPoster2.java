/*
 * Sends the values and an optional image file as a multipart POST through the HttpRequest library
 * and returns the HTTP status code.
 */
package de.brineRia.app.feedback;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.util.Map;

public class HttpPoster2{

	public static int postData(String target, Map<String, String> values, String pathToFile){
		
		HttpRequest request = HttpRequest.post(target);
		
		if(pathToFile!=null){
			System.out.println(pathToFile);
			// The file goes unchanged, always named image.jpg.
			request.part("image", "image.jpg", "image/jpg", new File(pathToFile));
		} else {
			System.out.println("Image == null");
		}
		
		for(Map.Entry<String, String> entry : values.entrySet()){
			request.part(entry.getKey(), entry.getValue());
		}
		
		return request.code();
	}
	
}
