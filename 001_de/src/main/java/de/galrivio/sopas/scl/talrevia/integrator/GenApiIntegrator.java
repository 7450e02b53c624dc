/*
 * Innermost link of the integrator chain, working directly on the GenApi node map. Writes
 * translate the name through the catalog, check that the node is mapped and writable, and decode
 * the buffer according to the node's interface type. Reads serialize the catalog's mapper for the
 * name. Event callbacks re-read through this class's readValue. Commands are run by name only.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.NodeIsNotMappedInTalreViaException;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.UnknownTypeOfNodeException;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.WritingToReadOnlyNodeException;
import de.galrivio.sopas.scl.talrevia.mapping.CompositeCatalog;
import de.galrivio.sopas.scl.talrevia.mapping.IColaCatalog;
import de.galrivio.sopas.utils.ByteBuffer;

import org.talrevia.genapi.EInterfaceType;

public class GenApiIntegrator implements ITalreviaIntegrator {

    private IGenApi m_genApi;
    private IColaCatalog m_compositeCatalog;
    
    public GenApiIntegrator(IGenApi ga) {
        m_genApi = ga;
        // The same GenApi instance backs the catalog, which supplies name mapping, writability and
        // the mappers used by readValue.
        m_compositeCatalog = CompositeCatalog.defaultCatalog(ga);
    }
    
    @Override
    public void setValue(String name, ByteBuffer data) {
        // The catalog name is replaced by the TalreVia name, and every later call uses that name.
        // The mapped check runs first, so an unmapped node never reaches the writability check.
        name = assertIsMappedAndWritable(name);
        // The interface type is looked up under the translated name, so the catalog and GenApi
        // must agree on it.
        EInterfaceType l_type = m_genApi.getValueType(name);
        
        if( EInterfaceType.EIString.equals(l_type) ) {
            m_genApi.setStringValue(name, BufferTools.buffToStr(data));
        }
        else if( EInterfaceType.EIInteger.equals(l_type) ) {
            m_genApi.setIntegerValue(name, BufferTools.buffToLInt(data));
        }
        else if( EInterfaceType.EIEnumeration.equals(l_type) ) {
            // Enumerations are written by label. EnumIntegrator, which wraps this class, turns an
            // incoming index into that label first.
            m_genApi.setEnumLabel(name, BufferTools.buffToStr(data));
        }
        else if( EInterfaceType.EIFloat.equals(l_type) ) {
            m_genApi.setDoubleValue(name, BufferTools.buffToLReal(data));
        }
        else if( EInterfaceType.EIBoolean.equals(l_type) ) {
            m_genApi.setBooleanValue(name, BufferTools.buffToBool(data));
        }
        else {
            // A null type only affects the message text; the exception is thrown either way.
            String l_typeName = l_type == null ? "<null>" : l_type.toString();
            throw new UnknownTypeOfNodeException("Type "+l_typeName+" is unknown on node '"+name+"'");
        }
    }
    
    private String assertIsMappedAndWritable(String name) {
        if( !m_compositeCatalog.isMapped(name) ) {
            throw new NodeIsNotMappedInTalreViaException("Can't write to unmapped node '"+name+"'");
        }
        String l_gicName = m_compositeCatalog.getGicName(name);
        if( !m_compositeCatalog.isWritable(l_gicName) ) {
            throw new WritingToReadOnlyNodeException("Node '"+l_gicName+"' is read-only");
        }
        return l_gicName;
    }

    @Override
    public ByteBuffer readValue(String name) {
        // Unlike setValue, this applies no mapping or writability checks. A name without a mapper
        // yields a null buffer through BufferTools.mapperToBuff.
        return BufferTools.mapperToBuff(m_compositeCatalog.getMapper(name));
    }

    @Override
    public void executeCommand(String nodeName, ByteBuffer data, INapi4Client napi4Client) {
        // The data buffer and the client are not used; the command gets only the node name.
        m_genApi.executeCommand(nodeName);
    }

    @Override
    public void registerEventCallback(final String nodeName, final INapi4Client napi4Client) {
        IGenApi.ICallback cb = getEventCallback(nodeName, napi4Client);
        m_genApi.registerCallback( nodeName, cb);
    }
    
    private IGenApi.ICallback getEventCallback(final String nodeName, final INapi4Client napi4Client) {
        return new IGenApi.ICallback() {
            // The identifier is created once, when the callback is registered, and is reused for
            // every event.
            ItemIdentifier m_identifier = ItemIdentifier.createInstance(nodeName);
            @Override
            public void call() {
                // Reads go through this class, not through the outer decorators, so enum nodes
                // would send labels here. For that reason EnumIntegrator registers its own
                // callback for enumerations.
                napi4Client.setEventRequest(m_identifier, GenApiIntegrator.this.readValue(nodeName));
            }
        };
    }
    
}
