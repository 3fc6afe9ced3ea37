// Stand-in for JWebMP WebAwesome's WaAvatarGroup (not served here): a group of wa-avatar elements.
package com.jwebmp.webawesome.components.avatar;

import com.jwebmp.webawesome.components.WaComponent;

public class WaAvatarGroup<J extends WaAvatarGroup<J>> extends WaComponent<J>
{
	public WaAvatarGroup()
	{
		super("wa-avatar-group");
	}
}
