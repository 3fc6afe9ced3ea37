// Stand-in for ActivityMaster's IActivityMasterService (not served here): a system of an enterprise and its identity token.
package com.guicedee.activitymaster.fsdm.client.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public interface IActivityMasterService
{
	static Uni<ActivitySystem> getISystem(Mutiny.Session session, String name, IEnterpriseService.Enterprise enterprise)
	{
		return Uni.createFrom()
		          .item(new ActivitySystem(name, enterprise));
	}

	/**
	 * The same token for the same enterprise and system name.
	 */
	static Uni<UUID> getISystemToken(Mutiny.Session session, String name, IEnterpriseService.Enterprise enterprise)
	{
		String key = (enterprise == null ? "" : enterprise.name()) + "/" + name;
		return Uni.createFrom()
		          .item(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * A system of an enterprise, known by its name.
	 */
	record ActivitySystem(String name, IEnterpriseService.Enterprise enterprise)
	{
	}
}
