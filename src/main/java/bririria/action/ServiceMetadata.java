package bririria.action;

import bririria.io.ASObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a service that a DescribeService request answers: its name and its
 * functions, each with its name, the types of its arguments and the type it returns.
 */
public class ServiceMetadata
{
    private String name;
    private List functions = new ArrayList();

    public ServiceMetadata(String name)
    {
        this.name = name;
    }

    public void addFunction(String functionName, List argumentTypes, String returnType)
    {
        ASObject function = new ASObject();
        function.put("name", functionName);
        function.put("arguments", argumentTypes);
        function.put("returns", returnType);
        functions.add(function);
    }
}
