/*
 * Calls a SOAP 1.1 web service through ksoap2 and turns the reply into a string or a name-to-value
 * map. The endpoint, namespace, method, action, parameters and .NET flag live in static fields
 * that start with built-in defaults. init replaces all six settings at once, and every later call
 * from any caller uses whatever was last set. getSoapObject builds the request, posts it and
 * returns the response body, or null after logging if the call or the read fails. getSoapObjectStr
 * and getPropertiesMap work on that result.
 */
package com.selmelia.wpchat.android.webservice;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class KsoapUtils {

    //webService Wsdl url地址
    private static String wsdlUuri = "http://www.webxml.com.cn/webservices/weatherwebservice.asmx";
    //命名空间
    private static String namespace = "http://WebXml.com.cn/";
    //调用的方法名称
    private static String methodName = "getWeatherbyCityName";
    //SOAP Action
    private static String soapAction = "http://WebXml.com.cn/getWeatherbyCityName";
    //参数Map
    private static HashMap<String, String> paramsMap;
    //如果是调用的是.Net的webService则设置为true
    private static boolean dotNot = true;

    //-------------------------------------初始化参数:start---------------------------------
    public static void init(String wsdlUri, String namespace, String methodName, String soapAction, HashMap<String, String> paramsMap,
            boolean notNot) {
        // Every argument overwrites its field; passing a null paramsMap makes later calls send no
        // parameters.
        KsoapUtils.wsdlUuri = wsdlUri;
        KsoapUtils.namespace = namespace;
        KsoapUtils.methodName = methodName;
        KsoapUtils.soapAction = soapAction;
        KsoapUtils.paramsMap = paramsMap;
        KsoapUtils.dotNot = notNot;
    }

    //-------------------------------------初始化参数:end---------------------------------

    //-------------------------------------获取SoapObject:start---------------------------------
    public static String getSoapObjectStr() {
        // A null here means the call or the read of the response failed; both are only logged, so
        // this returns null instead of throwing.
        SoapObject soapObject = getSoapObject();
        String result = null;
        if (soapObject != null) {
            result = soapObject.toString();
        } else {
            Log.e("wpchat", "SoapObject不应该是空的啊");
        }

        return result;
    }

    public static SoapObject getSoapObject() {
        SoapObject rpc = new SoapObject(namespace, methodName);

        // Parameters are added in the map's iteration order, which for a HashMap is not the order
        // they were put in.
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                //添加参数
                rpc.addProperty(entry.getKey(), entry.getValue());
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = dotNot;
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE ht = new HttpTransportSE(wsdlUuri);
        ht.debug = true;
        // A failed call is only logged, and the code still goes on to read bodyIn, which may then
        // be null.
        try {
            //调用WebService
            ht.call(soapAction, envelope);
        } catch (Exception e) {
            Log.e("wpchat", "webservice调用call时出错了:" + e.getMessage());
        }

        SoapObject rtSoapObject = null;
        try {
            // If bodyIn holds anything other than a SoapObject, the cast throws and the catch
            // below leaves the result null.
            rtSoapObject = (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            Log.e("wpchat", "获取SoapObject时出错了:" + e.getMessage());
        }

        return rtSoapObject;
    }

    /**
     * Copies each top-level property of the response into a map keyed by property name, with the
     * property's toString as the value. A null response gives an empty map, never null. Properties
     * that share a name keep only the last one: two 'string' entries 'a' then 'b' yield
     * {string=b}.
     */
    public static Map<String, String> getPropertiesMap(SoapObject soapObject) {
        Map<String, String> rtn = null;

        if (soapObject == null) {
            rtn = new HashMap<String, String>();
        } else {
            rtn = new HashMap<String, String>();

            int count = soapObject.getPropertyCount();
            for (int i = 0; i < count; i++) {
                PropertyInfo pi = new PropertyInfo();

                //设置PropertyInfo 
                soapObject.getPropertyInfo(i, pi);
                String piName = pi.getName();

                rtn.put(piName, soapObject.getProperty(i).toString());
            }
        }

        return rtn;
    }

    //-------------------------------------获取SoapObject:end---------------------------------

}
