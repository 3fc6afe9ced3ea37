/*
 * Holds the start-up data for the client's app service: the system-wide farm, shed and session ids
 * as strings, plus three visibility flags. The constructor reads the ids through the nested
 * FieldFetcher, which gets its getters from IUWESystem. It sets each flag false only when the
 * matching SHOW_* system property or environment variable is exactly "false".
 */
package za.co.seltavia.web.assist.providers.app;

import com.guicedee.client.Environment;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

import lombok.Getter;
import lombok.Setter;

import za.co.uweassist.config.IUWESystem;

@NgDataType
public class AppDataType implements INgDataType<AppDataType>
	{
		@Getter
		@Setter
		private String systemFarmId;
		@Getter
		@Setter
		private String systemPackingShedId;
		@Getter
		@Setter
		private String systemPackingSessionId;
		/**
		 * Defaults to true, and is turned off only by SHOW_ASIDE=false. Any other value, such as
		 * "FALSE", leaves it true.
		 */
		@Getter
		@Setter
		private boolean showAside = true;
		@Getter
		@Setter
		private boolean showRebuild = true;
		@Getter
		@Setter
		private boolean showServers = true;

		public AppDataType()
			{
				// Each id is copied only when it is non-null, so an unset system id leaves the
				// field null rather than the text "null".
				FieldFetcher ff = new FieldFetcher();
				if (ff.getSystemFarmId() != null)
				{
					setSystemFarmId(ff.getSystemFarmId()
					                  .toString());
				}
				if (ff.getSystemPackingShedId() != null)
				{
					setSystemPackingShedId(ff.getSystemPackingShedId()
					                         .toString());
				}
				if (ff.getSystemPackingSessionId() != null)
				{
					setSystemPackingSessionId(ff.getSystemPackingSessionId()
					                            .toString());
				}
				if ("false".equals(Environment.getSystemPropertyOrEnvironment("SHOW_ASIDE", "true")))
				{
					setShowAside(false);
				}
				if ("false".equals(Environment.getSystemPropertyOrEnvironment("SHOW_REBUILD", "true")))
				{
					setShowRebuild(false);
				}
				if ("false".equals(Environment.getSystemPropertyOrEnvironment("SHOW_SERVERS", "true")))
				{
					setShowServers(false);
				}
			}

		/**
		 * Has no members of its own, so every getter the constructor calls comes from IUWESystem.
		 */
		public static class FieldFetcher implements IUWESystem
			{

			}
	}
