package za.co.uweassist.web.dto;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** Material images uploaded together: the images as Base64 text, matched by position to the files' names and the selected materials. */
@Getter
@Setter
public class MaterialImagesUploadDTO
{
	private List<String> base64Outputs;
	private List<Map<String, Object>> files;
	private List<Object> selectedMaterials;
}
