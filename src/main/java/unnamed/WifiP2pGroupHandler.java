/*
 * Reacts to WifiP2pGroup results for a P2pGroupCreator, with step choosing one of four branches.
 * Step 0 waits for a requested group to appear and checks its interface, address, frequency, name
 * and passphrase. It then picks an owner MAC, marks the owner READY, holds cellular, builds a
 * Scanner and dispatches it. Step 1 keeps confirming that a READY group still exists. Step 2 and
 * the default branch remove a leftover group before calling tryFrequency(0). Every branch reads
 * and writes the owner's shared state, deadline and handler, and ends by scheduling a follow-up,
 * failing, or moving to the next stage.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class WifiP2pGroupHandler implements Transform
{
	/**
	 * Picks the branch of invoke: 0, 1, 2, or any other value for the default branch.
	 */
	public final int step;
	/**
	 * Shared mutable state that this handler reads and updates; all delayed work is posted through
	 * its handler.
	 */
	public final P2pGroupCreator owner;

	public WifiP2pGroupHandler(P2pGroupCreator p2pGroupCreator, int i)
	{
		this.step = i;
		this.owner = p2pGroupCreator;
	}

	/**
	 * p1 is cast to WifiP2pGroup in every branch and may be null; the result is always
	 * UnitValue.INSTANCE.
	 */
	@Override
	public final Object invoke(Object p1)
	{
		GroupState ready = GroupState.READY;
		switch (this.step)
		{
			case 0:
			{
				WifiP2pGroup group = (WifiP2pGroup) p1;
				boolean stopped = this.owner.stopped;
				Handler handler = this.owner.handler;
				ResultConverter logger = this.owner.logger;
				// Callbacks are dropped once the owner is stopped or has left WAITING_GROUP, so a
				// late result cannot mark a group ready.
				if (stopped || this.owner.state != GroupState.WAITING_GROUP) return UnitValue.INSTANCE;
				String name;
				// An empty interface name counts as none, which sends control into the polling or
				// timeout branch below.
				if (group == null || (name = group.getInterface()) == null || name.length() <= 0)
				{
					name = null;
				}
				String ownerAddress;
				if (name != null)
				{
					ownerAddress = P2pGroupCreator.getIpv4Address(name);
				}
				else
				{
					ownerAddress = null;
				}
				int frequency;
				// Below API 29 the group's frequency is not read. The owner's requested frequency
				// stands in, or 0 if none was requested, and 0 sends this callback into the
				// polling branch.
				if (Build.VERSION.SDK_INT < 29)
				{
					Integer integer = this.owner.frequency;
					if (integer != null)
					{
						frequency = integer;
					}
					else
					{
						frequency = 0;
					}
				}
				else if (group != null)
				{
					frequency = group.getFrequency();
				}
				else
				{
					frequency = 0;
				}
				// Only a group where this device is owner and that has an interface, an IPv4
				// address and a positive frequency goes on to setup.
				if (group != null && group.isGroupOwner() && name != null && ownerAddress != null && frequency > 0)
				{
					String passPhrase = group.getPassphrase();
					// Null or empty values from the group fall back to the owner's stored
					// passphrase, and below to its network name.
					if (passPhrase != null)
					{
						if (passPhrase.length() <= 0)
						{
							passPhrase = null;
						}
						if (passPhrase == null)
						{
							passPhrase = this.owner.passphrase;
						}
					}
					else
					{
						passPhrase = this.owner.passphrase;
					}
					String networkName = group.getNetworkName();
					if (networkName != null)
					{
						if (networkName.length() <= 0)
						{
							networkName = null;
						}
						if (networkName == null)
						{
							networkName = this.owner.networkName;
						}
					}
					else
					{
						networkName = this.owner.networkName;
					}
					// An empty name or passphrase after fallback ends this attempt through
					// owner.fail, without scheduling a check.
					if (passPhrase.length() == 0 || networkName.length() == 0)
					{
						this.owner.fail("读不到直连组的组名或口令，手机加不进来");
					}
					else
					{
						// Example: 2437 passes since 2437 − 2407 is a multiple of 5; 2484 passes
						// on its own; 5150 fails for being below 5160.
						// Only 2.4 GHz and 5 GHz Wi-Fi channel centre frequencies are accepted.
						if (frequency != 2484
								&& (2412 > frequency || frequency >= 2473 || (frequency - 2407) % 5 != 0)
								&& (5160 > frequency || frequency >= 5886 || (frequency - 5000) % 5 != 0))
						{
							this.owner.fail("直连组建在 " + frequency + " MHz，不是 2.4 / 5 GHz 的信道，手机按这套连接方式连不上");
						}
						else
						{
							// The hardware MAC comes from the named interface; any socket or
							// runtime error leaves it null instead of aborting setup.
							byte[] hardwareAddress;
							try
							{
								NetworkInterface bn = NetworkInterface.getByName(name);
								if (bn != null)
								{
									hardwareAddress = bn.getHardwareAddress();
								}
								else
								{
									hardwareAddress = null;
								}
							}
							catch (SocketException | RuntimeException exception)
							{
								hardwareAddress = null;
							}
							// MAC derived from the interface's IPv6 link-local address, if any.
							String linkLocalMac = null;
							try
							{
								NetworkInterface bn = NetworkInterface.getByName(name);
								if (bn != null)
								{
									Enumeration<InetAddress> inetAddresses = bn.getInetAddresses();
									if (inetAddresses != null)
									{
										ArrayList<InetAddress> addresses = Collections.list(inetAddresses);
										ArrayList<Inet6Address> ipv6Addresses = new ArrayList<>();
										for (InetAddress inetAddress : addresses)
										{
											if (inetAddress instanceof Inet6Address)
											{
												ipv6Addresses.add((Inet6Address) inetAddress);
											}
										}
										ArrayList<Inet6Address> linkLocalAddresses = new ArrayList<>();
										for (Inet6Address inet6Address : ipv6Addresses)
										{
											if (inet6Address.isLinkLocalAddress())
											{
												linkLocalAddresses.add(inet6Address);
											}
										}
										// Stops at the first link-local address from which
										// macFromLinkLocal yields a MAC.
										for (Inet6Address address : linkLocalAddresses)
										{
											RegexMatcher matcher = AddressFormatter.macPattern;
											linkLocalMac = AddressFormatter.macFromLinkLocal(address.getAddress());
											if (linkLocalMac != null)
											{
												break;
											}
										}
									}
								}
							}
							catch (SocketException | RuntimeException exception)
							{
								linkLocalMac = null;
							}
							WifiP2pDevice groupOwner = group.getOwner();
							String deviceAddress;
							if (groupOwner != null)
							{
								deviceAddress = groupOwner.deviceAddress;
							}
							else
							{
								deviceAddress = null;
							}
							// The owner MAC is chosen in order: the interface hardware address,
							// then the MAC derived from the link-local address, then the group
							// owner's device address, then the fixed placeholder. The chosen
							// source travels with it in the FrameSpan.
							String s2 = AddressFormatter.fromHardware(hardwareAddress);
							AddressSource placeholder = AddressSource.PLACEHOLDER;
							FrameSpan span;
							if (s2 != null)
							{
								span = new FrameSpan(s2, AddressSource.INTERFACE);
							}
							else
							{
								String s3 = AddressFormatter.normalize(linkLocalMac);
								if (s3 != null)
								{
									span = new FrameSpan(s3, AddressSource.LINK_LOCAL);
								}
								else
								{
									String s4 = AddressFormatter.normalize(deviceAddress);
									if (s4 != null)
									{
										span = new FrameSpan(s4, AddressSource.GROUP_OWNER);
									}
									else
									{
										span = new FrameSpan("02:00:00:00:00:00", placeholder);
									}
								}
							}
							String ownerMac = (String) span.first;
							AddressSource source = (AddressSource) span.second;
							// The log line lists all three candidates, with fallback text for the
							// missing ones, so a disagreement between sources can be traced.
							String hardwareMac = AddressFormatter.fromHardware(hardwareAddress);
							String deviceText = "读不到";
							String hardwareText = AddressFormatter.format(hardwareMac == null ? "读不到" : hardwareMac);
							String linkLocalText = AddressFormatter.format(linkLocalMac == null ? "推不出" : linkLocalMac);
							String normalizedDevice = AddressFormatter.normalize(deviceAddress);
							if (normalizedDevice == null)
							{
								if (deviceAddress != null)
								{
									deviceText = deviceAddress;
								}
							}
							else
							{
								deviceText = normalizedDevice;
							}
							String ownerText = AddressFormatter.format(deviceText);
							String sourceLabel = source.label;
							StringBuilder builder = StringFormat.newBuilder("组主 MAC 的来源：直连网卡 ", name, " 的硬件地址 ", hardwareText, "，由它的 IPv6 链路本地地址反推 ");
							ExceptionText.appendAll(builder, linkLocalText, "，组信息里的组主地址 ", ownerText, "；用 ");
							logger.apply(builder.append(sourceLabel).toString());
							String b5 = AddressFormatter.fromHardware(hardwareAddress);
							String format;
							// The agreement note is logged only when both the hardware MAC and the
							// link-local MAC are known.
							if (b5 != null && linkLocalMac != null)
							{
								if (b5.equals(linkLocalMac))
								{
									format = "IPv6 链路本地地址反推的 MAC 和硬件地址一致";
								}
								else
								{
									format = StringFormat.concat("IPv6 链路本地地址反推的 MAC（", AddressFormatter.format(linkLocalMac), "）和硬件地址（", AddressFormatter.format(b5), "）不一致");
								}
							}
							else
							{
								format = null;
							}
							if (format != null)
							{
								logger.apply(format);
							}
							// A placeholder source is only logged; setup still continues.
							if (source == placeholder)
							{
								logger.apply("读不到直连网卡的真实 MAC，连接串里的组主 MAC 用占位值（手机认不出组，不会加入）");
							}
							// READY is set before the cellular request and the dispatch, so step 1
							// accepts this group from here on.
							this.owner.state = ready;
							Object o = this.owner.context.getSystemService("connectivity");
							ConnectivityManager connectivityManager;
							if (o instanceof ConnectivityManager)
							{
								connectivityManager = (ConnectivityManager) o;
							}
							else
							{
								connectivityManager = null;
							}
							if (connectivityManager != null)
							{
								P2pNetworkCallback listener = new P2pNetworkCallback();
								try
								{
									// Transport 0 and capability 12 are Android's
									// TRANSPORT_CELLULAR and NET_CAPABILITY_INTERNET. The callback
									// is kept in statusListener only if requestNetwork does not
									// throw.
									NetworkRequest request = new NetworkRequest.Builder().addTransportType(0).addCapability(12).build();
									connectivityManager.requestNetwork(request, listener);
									this.owner.statusListener = listener;
									logger.apply("按住车机的蜂窝网络（免得 4G 退到后台后系统清掉直连上的连接）");
								}
								catch (SecurityException exception)
								{
									// Either failure is only logged, and setup carries on without
									// holding cellular.
									logger.apply("按不住车机的蜂窝网络（" + P2pGroupCreator.describeError(exception) + "）：有自带 4G 的车机上，直连可能在手机关热点约 30 秒后断开");
								}
								catch (RuntimeException exception)
								{
									logger.apply("按不住车机的蜂窝网络（" + P2pGroupCreator.describeError(exception) + "）");
								}
							}
							// The last argument is true on API 29 and above, the case where the
							// frequency was read from the group itself.
							Scanner scanner = new Scanner(ownerAddress, networkName, ownerMac, passPhrase, frequency, name, source, this.owner.frequency, !(Build.VERSION.SDK_INT < 29));
							this.owner.scanner = scanner;
							Integer integer2 = this.owner.frequency;
							// If 5180 was requested but the group reports 5200, the suffix is
							// added; with no requested frequency it stays empty.
							String suffix = integer2 != null && integer2.intValue() != frequency
									? "；实际频率和申请的不一样"
									: "";
							logger.apply("直连组建好了：" + scanner + suffix);
							// The scanner goes to the ConnectionState only if the owner was not
							// stopped during setup.
							if (!this.owner.stopped)
							{
								ChannelNegotiation negotiation = this.owner.owner;
								ConnectionState connectionState = (ConnectionState) negotiation.target;
								int requestId = negotiation.requestId;
								connectionState.dispatch(requestId, connectionState.groupCreators, new InteractiveUser(scanner, connectionState, requestId));
							}
							// The owner's checkGroupTask is posted 3000 ms later whether or not
							// the dispatch ran.
							handler.postDelayed(this.owner.checkGroupTask, 3000L);
						}
					}
				}
				else if (SystemClock.elapsedRealtime() < this.owner.deadline)
				{
					handler.postDelayed(this.owner.pollGroupTask, 200L);
				}
				else
				{
					logger.apply(StringFormat.concat("按 ", P2pGroupCreator.formatFrequency(this.owner.frequency),
							" 申请后 5 秒内组没建好（组",
							group == null ? "没出现" : "缺网卡、地址或频率",
							"），拆掉换下一个"));
					// After the deadline the owner goes back to CREATING and the group is removed
					// with GroupRemoval step 0.
					this.owner.state = GroupState.CREATING;
					this.owner.removeGroup(new GroupRemoval(this.owner, 0));
				}
				return UnitValue.INSTANCE;
			}
			case 1:
			{
				WifiP2pGroup group = (WifiP2pGroup) p1;
				// Only a running owner in READY is checked; in any other state nothing is posted
				// again, so this check chain ends.
				if (this.owner.stopped || this.owner.state != ready) return UnitValue.INSTANCE;
				// A null group is kept only if the recorded interface still carries the recorded
				// owner address; otherwise onGroupLost is called.
				if (group == null)
				{
					Scanner scanner = this.owner.scanner;
					if (scanner == null)
					{
						this.owner.onGroupLost("直连组没了");
						return UnitValue.INSTANCE;
					}
					String interfaceName = (String) scanner.interfaceName;
					if (!StringUtils.areEqual(P2pGroupCreator.getIpv4Address(interfaceName), (String) scanner.ownerAddress))
					{
						this.owner.onGroupLost("直连组没了");
						return UnitValue.INSTANCE;
					}
					// backgroundWarned limits this note to one time per owner.
					if (!this.owner.backgroundWarned)
					{
						this.owner.backgroundWarned = true;
						this.owner.logger.apply("读不到直连组信息（应用在后台时系统不给），组主地址还在 " + interfaceName + " 上，当作组还在");
					}
				}
				// Reached for a present group or an accepted null one, so the check repeats every
				// 3000 ms.
				this.owner.handler.postDelayed(this.owner.checkGroupTask, 3000L);
				return UnitValue.INSTANCE;
			}
			case 2:
			{
				WifiP2pGroup group = (WifiP2pGroup) p1;
				// With no leftover group, creation starts right away through tryFrequency(0).
				if (group == null)
				{
					this.owner.tryFrequency(0);
				}
				else
				{
					this.owner.logger.apply("先拆掉残留的直连组（" + (group.isGroupOwner() ? "本机是组主" : "本机是组成员") + "）");
					// Gives the removal a 3000 ms window, which the default branch's deadline
					// check reads.
					this.owner.deadline = SystemClock.elapsedRealtime() + 3000L;
					this.owner.removeGroup(new GroupRemoval(this.owner, 1));
				}
				return UnitValue.INSTANCE;
			}
			default:
			{
				WifiP2pGroup group = (WifiP2pGroup) p1;
				if (group == null)
				{
					this.owner.tryFrequency(0);
				}
				else if (SystemClock.elapsedRealtime() < this.owner.deadline)
				{
					// While a leftover group is still reported and the window is open,
					// P2pStateTask step 1 is posted 200 ms later.
					this.owner.handler.postDelayed(new P2pStateTask(this.owner, 1), 200L);
				}
				else
				{
					// Past the deadline, creation goes ahead even though the leftover group is
					// still reported.
					this.owner.logger.apply("残留的直连组 3 秒内没拆掉，照样试建");
					this.owner.tryFrequency(0);
				}
				return UnitValue.INSTANCE;
			}
		}
	}
}
