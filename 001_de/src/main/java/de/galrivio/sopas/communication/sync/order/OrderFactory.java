/*
 * Creates one order object per request kind. Each method builds a new order, passes it the message
 * queue, the listener and its own arguments through the order's init method, and returns it as an
 * IOrder. Most methods pass their arguments on unchanged. The remote scan, DX scan, find-me and
 * set-network-address methods first pack numeric and flag arguments into a big-endian byte
 * payload. The factory keeps no state, so calls are independent of one another.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

public final class OrderFactory implements ICola2OrderFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getAsyncPollingOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout) {
        AsyncPollingOrder l_ret = new AsyncPollingOrder();
        l_ret.init(msgQueue, orderListener, timeout);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getInvokeMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier methodIdentifier, ByteBuffer data, int responseTimeout) {
        InvokeMethodOrder l_ret = new InvokeMethodOrder();
        l_ret.init(msgQueue, orderListener, methodIdentifier, data, responseTimeout, false);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getLoginLogoutOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier methodIdentifier, ByteBuffer data, int responseTimeout) {
        InvokeMethodOrder l_ret = new InvokeMethodOrder();
        // Uses the same order class as getInvokeMethodOrder; the only difference is the last init
        // argument, true here and false there.
        l_ret.init(msgQueue, orderListener, methodIdentifier, data, responseTimeout, true);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getReceiveMethodResultOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier methodIdentifier) {
        ReceiveMethodResultOrder l_ret = new ReceiveMethodResultOrder();
        l_ret.init(msgQueue, orderListener, methodIdentifier);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getTerminateMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier methodIdentifier, int timeout) {
        TerminateMethodOrder l_ret = new TerminateMethodOrder();
        l_ret.init(msgQueue, orderListener, methodIdentifier, timeout);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getReadVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier variableIdentifier, int timeout) {
        ReadVariableOrder l_ret = new ReadVariableOrder();
        l_ret.init(msgQueue, orderListener, variableIdentifier, timeout);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getReceiveEventOrder(IMessageQueue msgQueue, IOrderListener orderListener) {
        ReceiveEventOrder l_ret = new ReceiveEventOrder();
        l_ret.init(msgQueue, orderListener);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getSetEventStateOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier eventIdentifier, ByteBuffer data, int timeout) {
        SetEventStateOrder l_ret = new SetEventStateOrder();
        l_ret.init(msgQueue, orderListener, eventIdentifier, data, timeout);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getWriteVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
            ItemIdentifier variableIdentifier, ByteBuffer data, int timeout) {
        WriteVariableOrder l_ret = new WriteVariableOrder();
        l_ret.init(msgQueue, orderListener, variableIdentifier, data, timeout);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getRemoteScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, int interfaceNumber) {
        RemoteScanOrder l_ret = new RemoteScanOrder();
        // Keeps only the low 16 bits of the interface number, high byte first: interface 258
        // (0x0102) gives {0x01, 0x02}, and 70000 (0x11170) gives {0x11, 0x70} because the byte
        // casts drop the bits above 16.
        byte[] l_interfaceAsBytes = new byte[] {(byte) (interfaceNumber>>>8), (byte) interfaceNumber};
        l_ret.init(msgQueue, orderListener, timeout, new ByteBuffer().append(l_interfaceAsBytes));
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getDXScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, int interfaceNumber) {
            DXScanOrder l_ret = new DXScanOrder();
            // The value -1 selects a DX scan with no payload. Any other value, including other
            // negatives, is packed into two bytes as in getRemoteScanOrder, so -2 becomes {0xFF,
            // 0xFE}.
            if (interfaceNumber != -1) {
                byte[] l_interfaceAsBytes = new byte[] {(byte) (interfaceNumber>>>8), (byte) interfaceNumber};
                l_ret.init(msgQueue, orderListener, timeout, new ByteBuffer().append(l_interfaceAsBytes));
            }
            else {
                l_ret.init(msgQueue, orderListener, timeout, null);
            }
            return l_ret;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getRemoteFindMeOrder(IMessageQueue msgQueue, IOrderListener orderListener, byte[] remoteAddress, int interfaceNumber, int duration,
            int timeout) { 
        RemoteFindMeOrder l_ret = new RemoteFindMeOrder();
        byte[] l_interfaceAsBytes = new byte[] {(byte) (interfaceNumber>>>8), (byte) interfaceNumber};
        byte[] l_address = remoteAddress;
        // The cast to short keeps the low 16 bits of duration, and putInt writes them big-endian
        // and sign-extended into four bytes, so only indices 2 and 3 are appended below. Duration
        // 300 (0x012C) gives {0, 0, 0x01, 0x2C}, and the payload gets 0x01, 0x2C. Duration 40000
        // becomes short -25536 but still yields 0x9C, 0x40.
        byte[] l_duration = java.nio.ByteBuffer.allocate(4).putInt((short) duration).array();
        // Payload layout: two interface bytes, then the remote address bytes exactly as supplied
        // with no length check here, then two duration bytes.
        ByteBuffer l_data = new ByteBuffer();
        l_data.append(l_interfaceAsBytes);
        l_data.append(l_address);
        l_data.append(l_duration[2]);
        l_data.append(l_duration[3]);
        l_ret.init(msgQueue, orderListener, timeout, l_data);
        return l_ret;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getJoinNetworkOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer data) {
        // The join payload is built by the caller and handed on unchanged.
        JoinNetworkOrder l_ret = new JoinNetworkOrder();
        l_ret.init(msgQueue, orderListener, timeout, data);
        return l_ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IOrder getRemoteSetNetworkAddressOrder(IMessageQueue messageQueue, IOrderListener orderListener, byte[] remoteAddress,
            int interfaceNumber, byte[] newIPAddress, byte[] newSubnetMask, byte[] newGateway, boolean isDHCPEnabled, int timeout) {
        
        RemoteSetNetworkAddressOrder l_ret = new RemoteSetNetworkAddressOrder();
                
        byte[] l_interfaceAsBytes = new byte[] {(byte) (interfaceNumber>>>8), (byte) interfaceNumber};
        byte[] l_remoteAddress = remoteAddress;
        byte[] l_newIPAddress = newIPAddress;
        byte[] l_newSubnetMask = newSubnetMask;
        byte[] l_newGateway = newGateway;
        boolean l_isDHCPEnabled = isDHCPEnabled;
        // Payload layout in append order: two interface bytes, then the remote address, new IP
        // address, subnet mask and gateway as supplied with no length checks here, then one DHCP
        // flag byte.
        ByteBuffer l_data = new ByteBuffer();
        l_data.append(l_interfaceAsBytes);
        l_data.append(l_remoteAddress);
        l_data.append(l_newIPAddress);
        l_data.append(l_newSubnetMask);
        l_data.append(l_newGateway);

        // The flag is encoded as a single byte: 1 when DHCP is enabled and 0 otherwise.
        if (l_isDHCPEnabled) {
            l_data.append((byte) 1);
        } else {
            l_data.append((byte) 0);
        }
            
        l_ret.init(messageQueue, orderListener, timeout, l_data);
        
        return l_ret;
    }
    
}
