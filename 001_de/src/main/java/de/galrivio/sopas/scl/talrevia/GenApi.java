/*
 * Holds a replaceable static IGenApi factory, which by default builds BasicGenApi. The public
 * create connects a NodeMap to a port and then wraps it through whichever factory is current.
 * setDefaultFactory restores the default after setFactory.
 */
package de.galrivio.sopas.scl.talrevia;

import org.talrevia.genapi.IPort;
import org.talrevia.genapi.NodeMap;

public class GenApi
{
    public interface IApiFactory
    {
        public IGenApi create(NodeMap nodeMap);
    }


    private static IApiFactory ms_factory;

    static
    {
        setDefaultFactory();
    }


    public static void setFactory(IApiFactory factory)
    {
        ms_factory = factory;
    }


    public static void setDefaultFactory()
    {
        ms_factory = new IApiFactory() {
            @Override
            public IGenApi create(NodeMap nodeMap) {
                return new de.galrivio.sopas.scl.talrevia.BasicGenApi(nodeMap);
            }
        };
    }


    private static IGenApi create(NodeMap nodeMap)
    {
        return ms_factory.create(nodeMap);
    }


    public static IGenApi create(NodeMap nodeMap, IPort port)
    {
        // The node map is connected to the port before it is wrapped, so the returned API already
        // reads through that port.
        nodeMap.connect(port);
        return create(nodeMap);
    }



}
